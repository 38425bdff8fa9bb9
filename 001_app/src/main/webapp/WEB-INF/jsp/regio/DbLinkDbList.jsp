<%@ include file="../common/top.jspf" %>
<table class="list">
<tr><th>Database</th><th>Status</th><th>Catchers</th><th>Store types</th></tr>
<c:forEach var="d" items="${dbllist.databases}">
<tr><td><c:out value="${d.dbid}"/> <c:out value="${d.description}"/></td><td><c:out value="${d.dbstatus}"/></td>
<td><c:forEach var="c" items="${dbllist.catchers[d.dbid]}"><c:out value="${c.value}"/> <a href="<c:url value='/config/dblink/dblist/rowaction/CATCHER/remove/${d.dbid}/${c.key}'/>">Remove</a><br></c:forEach>
<a href="<c:url value='/config/dblink/dblist/rowaction/CATCHER/add/${d.dbid}/dummy'/>">Add a catcher</a></td>
<td><c:forEach var="s" items="${dbllist.storetypes[d.dbid]}"><c:out value="${s.value}"/> <a href="<c:url value='/config/dblink/dblist/rowaction/STORE/remove/${d.dbid}/${s.key}'/>">Remove</a><br></c:forEach>
<a href="<c:url value='/config/dblink/dblist/rowaction/STORE/add/${d.dbid}/dummy'/>">Add a store type</a></td></tr>
</c:forEach>
</table>
<%@ include file="../common/bottom.jspf" %>
