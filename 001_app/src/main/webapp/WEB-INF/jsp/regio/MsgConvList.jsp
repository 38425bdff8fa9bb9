<%@ include file="../common/top.jspf" %>
<table class="list">
<tr><th>Catcher</th><th>Name</th><th>Description</th><th>Status</th><th>Plug-in</th><th></th></tr>
<c:forEach var="m" items="${mclist}">
<tr><td><c:out value="${m.sysid}"/></td><td><c:out value="${m.sysname}"/></td><td><c:out value="${m.description}"/></td><td><c:out value="${m.sysstatus}"/></td><td><c:out value="${m.pluginid}"/></td>
<td><c:if test="${m.actionedit}"><a href="<c:url value='/regio/msgconvlist/edit/${ident.tourl(m.sysid)}/${ident.tourl(m.pluginid)}'/>">Edit</a></c:if>
<c:if test="${m.actioncopy}"><a href="<c:url value='/regio/msgconvlist/copy/${ident.tourl(m.sysid)}/${ident.tourl(m.pluginid)}'/>">Copy</a></c:if>
<c:if test="${m.actiondelete}"><a href="<c:url value='/regio/msgconvlist/delete/${ident.tourl(m.sysid)}/${ident.tourl(m.pluginid)}'/>">Delete</a></c:if></td></tr>
</c:forEach>
</table>
<%@ include file="../common/bottom.jspf" %>
