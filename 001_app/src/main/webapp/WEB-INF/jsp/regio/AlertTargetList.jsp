<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/regioalert/targetlistselform/ok'/>">
Name <input type="text" name="name" value="<c:out value='${at.name}'/>">
Description <input type="text" name="description" value="<c:out value='${at.description}'/>">
<button type="submit">Search</button> (* stands for any text)
</form>
<table class="list">
<tr><th>Name</th><th>Description</th><th></th></tr>
<c:forEach var="t" items="${atlist}">
<tr><td><c:out value="${t.name}"/></td><td><c:out value="${t.description}"/></td>
<td><a href="<c:url value='/regioalert/targetlist/edit/${t.name}'/>">Edit</a>
<a href="<c:url value='/regioalert/targetlist/copy/${t.name}'/>">Copy</a>
<a href="<c:url value='/regioalert/targetlist/delete/${t.name}'/>">Delete</a></td></tr>
</c:forEach>
</table>
<%@ include file="../common/bottom.jspf" %>
