<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/reporter/mdrulelistselform/ok'/>">
<table>
<tr><td>Rule id</td><td><input type="text" name="ruleid" value="<c:out value='${ruleselform.ruleid}'/>"></td></tr>
<tr><td>Description</td><td><input type="text" name="description" value="<c:out value='${ruleselform.description}'/>"></td></tr>
<tr><td>Pot type</td><td><input type="text" name="pottype" value="<c:out value='${ruleselform.pottype}'/>"></td></tr>
<tr><td>Ball type</td><td><input type="text" name="balltype" value="<c:out value='${ruleselform.balltype}'/>"></td></tr>
</table>
<button type="submit">Select</button>
</form>
<table class="list">
<tr><th>Rule id</th><th>Description</th><th>Pot type</th><th>Ball type</th><th></th></tr>
<c:forEach var="r" items="${rulelist}">
<tr><td><c:out value="${r.ruleid}"/></td><td><c:out value="${r.description}"/></td><td><c:out value="${r.pottype}"/></td><td><c:out value="${r.balltype}"/></td>
<td><c:if test="${r.actionedit}"><a href="<c:url value='/reporter/mdrulelist/edit/${ident.tourl(r.ruleid)}'/>">Edit</a></c:if>
<c:if test="${r.actioncopy}"><a href="<c:url value='/reporter/mdrulelist/copy/${ident.tourl(r.ruleid)}'/>">Copy</a></c:if>
<c:if test="${r.actiondelete}"><a href="<c:url value='/reporter/mdrulelist/delete/${ident.tourl(r.ruleid)}'/>">Delete</a></c:if></td></tr>
</c:forEach>
</table>
<%@ include file="../common/bottom.jspf" %>
