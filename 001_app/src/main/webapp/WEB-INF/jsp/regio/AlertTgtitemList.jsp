<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/regioalert/tgtitemlistselform/ok'/>">
Target <input type="text" name="name" value="<c:out value='${ati.name}'/>">
Item <input type="text" name="itemname" value="<c:out value='${ati.itemname}'/>">
Type <input type="text" name="aitype" value="<c:out value='${ati.aitype}'/>">
Value <input type="text" name="value" value="<c:out value='${ati.value}'/>">
<button type="submit">Search</button> (* stands for any text)
</form>
<table class="list">
<tr><th>Target</th><th>Item</th><th>Type</th><th>Value</th><th></th></tr>
<c:forEach var="i" items="${atilist}">
<tr><td><c:out value="${i.name}"/></td><td><c:out value="${i.itemname}"/></td><td><c:out value="${i.aitype}"/></td><td><c:out value="${i.value}"/></td>
<td><a href="<c:url value='/regioalert/tgtitemlist/edit/${i.name}/${i.itemname}'/>">Edit</a>
<a href="<c:url value='/regioalert/tgtitemlist/copy/${i.name}/${i.itemname}'/>">Copy</a>
<a href="<c:url value='/regioalert/tgtitemlist/delete/${i.name}/${i.itemname}'/>">Delete</a></td></tr>
</c:forEach>
</table>
<%@ include file="../common/bottom.jspf" %>
