<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/reporter/mdbpeditinput/ok'/>">
<table>
<tr><td>Ball type</td><td><select name="balltype"><option value=""></option>
<c:forEach var="bt" items="${bpbts}"><option value="<c:out value='${bt.key}'/>" <c:if test="${bt.key == bpef.balltype}">selected</c:if>><c:out value="${bt.value}"/></option></c:forEach>
</select></td></tr>
<tr><td>Pot type</td><td><select name="pottype"><option value=""></option>
<c:forEach var="pt" items="${bppts}"><option value="<c:out value='${pt.key}'/>" <c:if test="${pt.key == bpef.pottype}">selected</c:if>><c:out value="${pt.value}"/></option></c:forEach>
</select></td></tr>
</table>
<button type="submit">OK</button>
<button type="submit" formaction="<c:url value='/reporter/mdbpeditinput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
