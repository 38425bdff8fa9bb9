<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/regiouser/rolelistselform/ok'/>">
<table>
<tr><td>Role name</td><td><input type="text" name="rolename" value="<c:out value='${roleselform.rolename}'/>"></td></tr>
<tr><td>Description</td><td><input type="text" name="description" value="<c:out value='${roleselform.description}'/>"></td></tr>
</table>
<button type="submit">Select</button>
</form>
<table class="list">
<tr><th>Role</th><th>Description</th><th>Report pots</th><th>Report balls</th><th>Send pots</th><th>Send balls</th><th>Maintain pot types</th><th>Maintain ball types</th><th>Users</th><th>Monitor</th><th>Pause/resume</th><th>Config</th><th></th></tr>
<c:forEach var="r" items="${rolelist}">
<tr><td><c:out value="${r.rolename}"/></td><td><c:out value="${r.description}"/></td>
<td><c:out value="${r.reportpot}"/></td><td><c:out value="${r.reportball}"/></td><td><c:out value="${r.sendpot}"/></td><td><c:out value="${r.sendball}"/></td>
<td><c:out value="${r.maintainpt}"/></td><td><c:out value="${r.maintainbt}"/></td>
<td><c:if test="${r.user}">x</c:if></td><td><c:if test="${r.monitor}">x</c:if></td><td><c:if test="${r.pauseresume}">x</c:if></td><td><c:if test="${r.config}">x</c:if></td>
<td><a href="<c:url value='/regiouser/rolelist/edit/${ident.tourl(r.rolename)}'/>">Edit</a>
<a href="<c:url value='/regiouser/rolelist/copy/${ident.tourl(r.rolename)}'/>">Copy</a>
<a href="<c:url value='/regiouser/rolelist/delete/${ident.tourl(r.rolename)}'/>">Delete</a></td></tr>
</c:forEach>
</table>
<%@ include file="../common/bottom.jspf" %>
