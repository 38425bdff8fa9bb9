<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/reporter/mdrulevariableinput/ok'/>">
<table>
<tr><td>Name</td><td><input type="text" name="name" value="<c:out value='${rvef.name}'/>"></td></tr>
<tr><td>Path</td><td><select name="path"><option value=""></option><c:forEach var="e" items="${attributes}"><option value="<c:out value='${e.key}'/>" <c:if test="${e.key == rvef.path}">selected</c:if>><c:out value="${e.value}"/></option></c:forEach></select></td></tr>
</table>
<button type="submit">OK</button>
<button type="submit" formaction="<c:url value='/reporter/mdrulevariableinput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
