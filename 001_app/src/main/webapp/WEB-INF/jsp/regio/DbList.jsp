<%@ include file="../common/top.jspf" %>
<table class="list">
<tr><th>Database</th><th>Type</th><th>Usage</th><th>Status</th><th>Description</th><th></th></tr>
<c:forEach var="d" items="${dbl}">
<tr><td><c:out value="${d.dbid}"/></td><td><c:out value="${d.dbtype}"/></td><td><c:out value="${d.dbusage}"/></td><td><c:out value="${d.dbstatus}"/></td><td><c:out value="${d.description}"/></td>
<td><a href="<c:url value='/config/dblist/rowaction/edit/${d.dbid}'/>">Edit</a>
<a href="<c:url value='/config/dblist/rowaction/initialize/${d.dbid}'/>">Initialize</a>
<a href="<c:url value='/config/dblist/rowaction/activate/${d.dbid}'/>">Activate</a>
<a href="<c:url value='/config/dblist/rowaction/inactivate/${d.dbid}'/>">Inactivate</a>
<a href="<c:url value='/config/dblist/rowaction/settocentral/${d.dbid}'/>">Set as central</a>
<a href="<c:url value='/config/dblist/rowaction/delete/${d.dbid}'/>" onclick="return confirm('Delete this database?')">Delete</a></td></tr>
</c:forEach>
</table>
<%@ include file="../common/bottom.jspf" %>
