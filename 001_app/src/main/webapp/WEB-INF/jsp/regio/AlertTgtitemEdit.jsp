<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/regioalert/tgtitemeditinput/ok'/>">
<table>
<tr><td>Target</td><td><c:choose>
<c:when test="${action == 'edit'}"><input type="text" name="name" value="<c:out value='${ati.name}'/>" readonly></c:when>
<c:otherwise><select name="name"><c:forEach var="t" items="${targets}"><option value="<c:out value='${t.key}'/>" <c:if test="${t.key == ati.name}">selected</c:if>><c:out value="${t.value}"/></option></c:forEach></select></c:otherwise>
</c:choose></td></tr>
<tr><td>Item name</td><td><input type="text" name="itemname" value="<c:out value='${ati.itemname}'/>" <c:if test="${action == 'edit'}">readonly</c:if>></td></tr>
<tr><td>Type</td><td><select name="aitype"><c:forEach var="t" items="${aitypes}"><option value="<c:out value='${t.key}'/>" <c:if test="${t.key == ati.aitype}">selected</c:if>><c:out value="${t.value}"/></option></c:forEach></select></td></tr>
<tr><td>Value</td><td><input type="text" name="value" value="<c:out value='${ati.value}'/>"> (mail address, or the name of another target)</td></tr>
</table>
<button type="submit">OK</button>
<button type="submit" formaction="<c:url value='/regioalert/tgtitemeditinput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
