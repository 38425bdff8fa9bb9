<%@ include file="../common/top.jspf" %>
<table class="list">
<tr><th>Name</th><th>Description</th><th>Type</th><th></th></tr>
<c:forEach var="s" items="${aslist}">
<tr><td><c:out value="${s.name}"/></td><td><c:out value="${s.description}"/></td><td><c:out value="${s.astype}"/></td>
<td><a href="<c:url value='/regioalert/serverlist/edit/${s.name}'/>">Edit</a>
<a href="<c:url value='/regioalert/serverlist/copy/${s.name}'/>">Copy</a>
<a href="<c:url value='/regioalert/serverlist/delete/${s.name}'/>">Delete</a></td></tr>
</c:forEach>
</table>
<%@ include file="../common/bottom.jspf" %>
