<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/reporter/mdatlistselform/ok'/>">
Id <input type="text" name="id" value="<c:out value='${atselform.id}'/>">
Description <input type="text" name="description" value="<c:out value='${atselform.description}'/>">
<button type="submit">Select</button>
</form>
<table class="list">
<tr><th>Id</th><th>Description</th><th></th></tr>
<c:forEach var="a" items="${atlist}">
<tr><td><c:out value="${a.id}"/></td><td><c:out value="${a.description}"/></td>
<td><c:if test="${a.actionedit}"><a href="<c:url value='/reporter/mdatlist/edit/${ident.tourl(a.id)}'/>">Edit</a></c:if>
<c:if test="${a.actiondelete}"><a href="<c:url value='/reporter/mdatlist/delete/${ident.tourl(a.id)}'/>">Delete</a></c:if></td></tr>
</c:forEach>
</table>
<%@ include file="../common/bottom.jspf" %>
