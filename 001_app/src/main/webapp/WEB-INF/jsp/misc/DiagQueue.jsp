<%@ include file="../common/top.jspf" %>
<p>Status: <c:out value="${diagqu.status}"/> <c:out value="${diagqu.text}"/></p>
<table class="list">
<tr><th>Queue</th><th>Minimum</th><th>Maximum</th><th>Length</th><th></th><th>Status</th></tr>
<c:forEach var="q" items="${diagqu.lines}">
<tr><td><c:out value="${q.name}"/></td><td><c:out value="${q.minlength}"/></td><td><c:out value="${q.maxlength}"/></td><td><c:out value="${q.actlength}"/></td>
<td><meter min="<c:out value='${q.gmin}'/>" max="<c:out value='${q.gmax}'/>" low="<c:out value='${q.glow}'/>" high="<c:out value='${q.ghigh}'/>" optimum="<c:out value='${q.gopt}'/>" value="<c:out value='${q.gval}'/>"></meter></td>
<td><c:out value="${q.status}"/></td></tr>
</c:forEach>
</table>
<%@ include file="../common/bottom.jspf" %>
