<%@ include file="../common/top.jspf" %>
<%-- What the new system enters on its setup page (choice "join a REGIO") to join this REGIO. --%>
<p>Start the new system in its own folder, open its setup page, choose <b>join a REGIO</b> and enter:</p>
<table class="list">
<tr><td>System id</td><td><c:out value="${bif.sysid}"/></td></tr>
<tr><td>System name</td><td><c:out value="${bif.sysname}"/></td></tr>
<tr><td>Admin password</td><td>(the new system's own)</td></tr>
<tr><td>URL of this system</td><td>(the new system's own, e.g. http://host:port)</td></tr>
<tr><td>Application path</td><td>(the new system's own, e.g. /app)</td></tr>
<tr><th colspan="2">Database of the REGIO</th></tr>
<tr><td>Database name</td><td><c:out value="${bif.dbname}"/></td></tr>
<tr><td>Database type</td><td><c:out value="${bif.dbtype}"/></td></tr>
<tr><td>Description</td><td><c:out value="${bif.dbdescription}"/></td></tr>
<tr><td>Server URL</td><td><c:out value="${bif.dburl}"/></td></tr>
<tr><td>Schema</td><td><c:out value="${bif.dbschema}"/></td></tr>
<tr><td>User</td><td><c:out value="${bif.dbuser}"/></td></tr>
<tr><td>Password</td><td><c:out value="${bif.dbpassword}"/></td></tr>
<tr><td>Create the tables</td><td>no</td></tr>
</table>
<%@ include file="../common/bottom.jspf" %>
