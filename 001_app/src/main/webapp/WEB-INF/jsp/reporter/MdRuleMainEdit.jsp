<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/reporter/mdrulemaininput/ok'/>">
<table>
<tr><td>Rule id</td><td><input type="text" name="ruleid" value="<c:out value='${rmef.ruleid}'/>" <c:if test="${action == 'edit'}">readonly</c:if>></td></tr>
<tr><td>Description</td><td><input type="text" name="description" value="<c:out value='${rmef.description}'/>"></td></tr>
<tr><td>Rule type</td><td><select name="ruletype"><c:forEach var="e" items="${ruletypes}"><option value="<c:out value='${e.key}'/>" <c:if test="${e.key == rmef.ruletype}">selected</c:if>><c:out value="${e.value}"/></option></c:forEach></select></td></tr>
<tr><td>Pot type</td><td><input type="text" name="pottype" value="<c:out value='${rmef.pottype}'/>"></td></tr>
<tr><td>Ball type</td><td><input type="text" name="balltype" value="<c:out value='${rmef.balltype}'/>"></td></tr>
<tr><td>Ball usage</td><td><select name="ballusage"><c:forEach var="e" items="${ballusages}"><option value="<c:out value='${e.key}'/>" <c:if test="${e.key == rmef.ballusage}">selected</c:if>><c:out value="${e.value}"/></option></c:forEach></select></td></tr>
<tr><td>Plug-in (external rule)</td><td><select name="extclass"><option value=""></option><c:forEach var="e" items="${plugins}"><option value="<c:out value='${e.key}'/>" <c:if test="${e.key == rmef.extclass}">selected</c:if>><c:out value="${e.value}"/></option></c:forEach></select></td></tr>
<tr><td>Method (external rule)</td><td><input type="text" name="extmethod" value="<c:out value='${rmef.extmethod}'/>"></td></tr>
<tr><td>Processing</td><td><select name="proctype"><c:forEach var="e" items="${proctypes}"><option value="${e.key}" <c:if test="${e.key == rmef.proctype}">selected</c:if>><c:out value="${e.value}"/></option></c:forEach></select></td></tr>
</table>
<button type="submit">Continue</button>
<button type="submit" formaction="<c:url value='/reporter/mdrulemaininput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
