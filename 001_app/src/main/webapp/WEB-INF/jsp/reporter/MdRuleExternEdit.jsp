<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/reporter/mdruleexterninput/ok'/>">
<table>
<tr><td>Name</td><td><input type="text" name="name" value="<c:out value='${reef.name}'/>"></td></tr>
<tr><td>Plug-in</td><td><select name="extclass"><c:forEach var="e" items="${plugins}"><option value="<c:out value='${e.key}'/>" <c:if test="${e.key == reef.extclass}">selected</c:if>><c:out value="${e.value}"/></option></c:forEach></select></td></tr>
<tr><td>Method</td><td><input type="text" name="extmethod" value="<c:out value='${reef.extmethod}'/>"></td></tr>
<tr><td>Text</td><td><textarea name="exttext"><c:out value="${reef.exttext}"/></textarea></td></tr>
</table>
<button type="submit">OK</button>
<button type="submit" formaction="<c:url value='/reporter/mdruleexterninput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
