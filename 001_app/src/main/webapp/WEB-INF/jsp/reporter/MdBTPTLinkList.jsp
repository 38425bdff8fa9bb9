<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/reporter/mdbplistselform/ok'/>">
Ball type <input type="text" name="balltype" value="<c:out value='${bpselform.balltype}'/>">
Pot type <input type="text" name="pottype" value="<c:out value='${bpselform.pottype}'/>">
<button type="submit">Select</button> ('*' as wildcard)
</form>
<table class="list">
<tr><th>Ball type</th><th>Pot type</th><th></th></tr>
<c:forEach var="bp" items="${bplist}">
<tr><td><c:out value="${bp.balltype}"/></td><td><c:out value="${bp.pottype}"/></td>
<td><a href="<c:url value='/reporter/mdbplist/delete/${ident.tourl(bp.balltype)}/${ident.tourl(bp.pottype)}'/>">Delete</a></td></tr>
</c:forEach>
</table>
<%@ include file="../common/bottom.jspf" %>
