<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/regio/pluginselform/ok'/>">
<table>
<tr><td>Plug-in id</td><td><input type="text" name="pluginid" value="<c:out value='${plselform.pluginid}'/>"></td></tr>
<tr><td>Class</td><td><input type="text" name="fqcn" value="<c:out value='${plselform.fqcn}'/>"></td></tr>
<tr><td>Jar</td><td><input type="text" name="jar" value="<c:out value='${plselform.jar}'/>"></td></tr>
</table>
<button type="submit">Select</button>
</form>
<table class="list">
<tr><th>Plug-in id</th><th>Class</th><th>Jar</th><th>Usage</th><th></th></tr>
<c:forEach var="p" items="${pllist}">
<tr><td><c:out value="${p.pluginid}"/></td><td><c:out value="${p.fqcn}"/></td><td><c:out value="${p.jar}"/></td><td><c:out value="${p.pluginusage}"/></td>
<td><c:if test="${p.actionedit}"><a href="<c:url value='/regio/pluginlist/edit/${ident.tourl(p.pluginid)}'/>">Edit</a></c:if>
<c:if test="${p.actioncopy}"><a href="<c:url value='/regio/pluginlist/copy/${ident.tourl(p.pluginid)}'/>">Copy</a></c:if>
<c:if test="${p.actiondelete}"><a href="<c:url value='/regio/pluginlist/delete/${ident.tourl(p.pluginid)}'/>">Delete</a></c:if></td></tr>
</c:forEach>
</table>
<%@ include file="../common/bottom.jspf" %>
