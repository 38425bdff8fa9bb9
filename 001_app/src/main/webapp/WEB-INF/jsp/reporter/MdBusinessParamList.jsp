<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/reporter/mdbuplistselform/ok'/>">
Application <input type="text" name="application" value="<c:out value='${bupselform.application}'/>">
Key 0 <input type="text" name="key0" value="<c:out value='${bupselform.key0}'/>">
Key 1 <input type="text" name="key1" value="<c:out value='${bupselform.key1}'/>">
Key 2 <input type="text" name="key2" value="<c:out value='${bupselform.key2}'/>">
<button type="submit">Select</button>
</form>
<table class="list">
<tr><th>Application</th><th>Key 0</th><th>Key 1</th><th>Key 2</th><th></th></tr>
<c:forEach var="b" items="${buplist}">
<c:set var="keys" value="${ident.tourl(b.application += '&' += b.key0 += '&' += b.key1 += '&' += b.key2)}"/>
<tr><td><c:out value="${b.application}"/></td><td><c:out value="${b.key0}"/></td><td><c:out value="${b.key1}"/></td><td><c:out value="${b.key2}"/></td>
<td><c:if test="${b.actionedit}"><a href="<c:url value='/reporter/mdbuplist/edit/${keys}'/>">Edit</a></c:if>
<c:if test="${b.actioncopy}"><a href="<c:url value='/reporter/mdbuplist/copy/${keys}'/>">Copy</a></c:if>
<c:if test="${b.actiondelete}"><a href="<c:url value='/reporter/mdbuplist/delete/${keys}'/>">Delete</a></c:if></td></tr>
</c:forEach>
</table>
<%@ include file="../common/bottom.jspf" %>
