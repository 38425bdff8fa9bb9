<%@ include file="../common/top.jspf" %>
<p>Status: <c:out value="${diagdbs.status}"/></p>
<table class="list">
<tr><th>Database</th><th>Type</th><th>Usage</th><th>Description</th><th>Status</th><th>Actual status</th><th>Compared</th><th>Formatted</th><th>Version</th><th>System version</th><th>Compared</th>
<th>Write</th><th>Read</th><th>Config repository</th><th>db.json</th><th>Repository</th><th>Linked</th><th>Result</th></tr>
<c:forEach var="d" items="${diagdbs.dbs}">
<tr><td><c:out value="${d.dbid}"/></td><td><c:out value="${d.dbtype}"/></td><td><c:out value="${d.dbusage}"/></td><td><c:out value="${d.description}"/></td>
<td><c:out value="${d.dbstatus}"/></td><td><c:out value="${d.realstatus}"/></td><td><c:out value="${d.comparestatus}"/></td><td><c:out value="${d.formatted}"/></td>
<td><c:out value="${d.version}"/></td><td><c:out value="${d.sysversion}"/></td><td><c:out value="${d.compareversion}"/></td>
<td><c:out value="${d.write}"/></td><td><c:out value="${d.read}"/></td><td><c:out value="${d.configrepo}"/></td><td><c:out value="${d.dbjson}"/></td>
<td><c:out value="${d.erok}"/></td><td><c:out value="${d.linked}"/></td><td><c:out value="${d.status}"/></td></tr>
</c:forEach>
</table>
<h3>Repositories</h3>
<table class="list">
<tr><th>Repository</th><th>Status</th><th>Log</th></tr>
<c:forEach var="e" items="${diagdbs.dbers}">
<tr><td><c:out value="${e.description}"/></td><td><c:out value="${e.status}"/></td><td><c:forEach var="l" items="${e.logs}"><c:out value="${l}"/><br></c:forEach></td></tr>
</c:forEach>
</table>
<h3>Log</h3>
<c:forEach var="l" items="${diagdbs.logs}"><c:out value="${l}"/><br></c:forEach>
<p>Reload messages: <c:forEach var="m" items="${diagdbs.messages}"><c:out value="${m}"/> </c:forEach></p>
<%@ include file="../common/bottom.jspf" %>
