<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/reporter/mdrulestepinput/ok'/>">
<table>
<tr><td>Label</td><td><input type="text" name="label" value="<c:out value='${rsef.label}'/>"></td></tr>
<tr><td>Constraint</td><td><input type="text" name="sconstraint" value="<c:out value='${rsef.sconstraint}'/>"></td></tr>
<tr><td>Action type</td><td><select name="actiontype"><c:forEach var="e" items="${actiontypes}"><option value="<c:out value='${e.key}'/>" <c:if test="${e.key == rsef.actiontype}">selected</c:if>><c:out value="${e.value}"/></option></c:forEach></select></td></tr>
<tr><td>Action</td><td><input type="text" name="saction" value="<c:out value='${rsef.saction}'/>"></td></tr>
<tr><td>Next label if true</td><td><input type="text" name="nexttruelabel" value="<c:out value='${rsef.nexttruelabel}'/>"></td></tr>
<tr><td>Next label if false</td><td><input type="text" name="nextfalselabel" value="<c:out value='${rsef.nextfalselabel}'/>"></td></tr>
</table>
<button type="submit">OK</button>
<button type="submit" formaction="<c:url value='/reporter/mdrulestepinput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
