<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/reporter/mdbupeditinput/ok'/>">
<table>
<tr><td>Application</td><td><input type="text" name="application" value="<c:out value='${bupef.application}'/>" <c:if test="${action != 'new'}">readonly</c:if>></td></tr>
<tr><td>Key 0</td><td><input type="text" name="key0" value="<c:out value='${bupef.key0}'/>" <c:if test="${action != 'new'}">readonly</c:if>></td></tr>
<tr><td>Key 1</td><td><input type="text" name="key1" value="<c:out value='${bupef.key1}'/>" <c:if test="${action != 'new'}">readonly</c:if>></td></tr>
<tr><td>Key 2</td><td><input type="text" name="key2" value="<c:out value='${bupef.key2}'/>" <c:if test="${action != 'new'}">readonly</c:if>></td></tr>
<tr><td>Value</td><td><input type="text" name="value" value="<c:out value='${bupef.value}'/>"></td></tr>
<tr><td>Value 2</td><td><input type="text" name="value2" value="<c:out value='${bupef.value2}'/>"></td></tr>
<tr><td>Value 3</td><td><input type="text" name="value3" value="<c:out value='${bupef.value3}'/>"></td></tr>
<tr><td>Value 4</td><td><input type="text" name="value4" value="<c:out value='${bupef.value4}'/>"></td></tr>
<tr><td>Value 5</td><td><input type="text" name="value5" value="<c:out value='${bupef.value5}'/>"></td></tr>
</table>
<button type="submit">Save</button>
<button type="submit" formaction="<c:url value='/reporter/mdbupeditinput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
