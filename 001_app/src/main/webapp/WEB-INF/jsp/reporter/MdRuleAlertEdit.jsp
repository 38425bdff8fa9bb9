<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/reporter/mdrulealertinput/ok'/>">
<table>
<tr><td>Name</td><td><input type="text" name="name" value="<c:out value='${raef.name}'/>"></td></tr>
<tr><td>Severity</td><td><select name="alertseverity"><c:forEach var="e" items="${severities}"><option value="<c:out value='${e.key}'/>" <c:if test="${e.key == raef.alertseverity}">selected</c:if>><c:out value="${e.value}"/></option></c:forEach></select></td></tr>
<tr><td>Text</td><td><textarea name="alerttext"><c:out value="${raef.alerttext}"/></textarea></td></tr>
<tr><td>Alert target</td><td><input type="text" name="alerttarget" value="<c:out value='${raef.alerttarget}'/>"></td></tr>
</table>
<button type="submit">OK</button>
<button type="submit" formaction="<c:url value='/reporter/mdrulealertinput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
