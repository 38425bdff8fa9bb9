<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/setup/input/${decision}/ok'/>">
<input type="hidden" name="dbtype" value="<c:out value='${bif.dbtype}'/>">
<input type="hidden" name="dbdriver" value="<c:out value='${bif.dbdriver}'/>">
<input type="hidden" name="dbprefix" value="<c:out value='${bif.dbprefix}'/>">
<h3>System</h3>
<table>
<tr><td>System id</td><td><input type="text" name="sysid" value="<c:out value='${bif.sysid}'/>"></td></tr>
<c:if test="${decision != 'join'}">
<tr><td>System name</td><td><input type="text" name="sysname" value="<c:out value='${bif.sysname}'/>"></td></tr>
<tr><td>Description</td><td><input type="text" name="sysdescription" value="<c:out value='${bif.sysdescription}'/>"></td></tr>
<tr><td>Registration key</td><td><input type="text" name="regkey" value="<c:out value='${bif.regkey}'/>"> (empty: trial version)</td></tr>
</c:if>
<tr><td>Admin password</td><td><input type="password" name="adminpw1"></td></tr>
<c:if test="${decision != 'join'}">
<tr><td>Admin password again</td><td><input type="password" name="adminpw2"></td></tr>
</c:if>
<tr><td>URL of this system</td><td><input type="text" name="url" value="<c:out value='${bif.url}'/>"></td></tr>
<tr><td>Application path</td><td><input type="text" name="app" value="<c:out value='${bif.app}'/>"></td></tr>
<tr><td>REST user</td><td><input type="text" name="restuser" value="<c:out value='${bif.restuser}'/>"></td></tr>
<tr><td>REST password</td><td><input type="password" name="restpassword" value="<c:out value='${bif.restpassword}'/>"></td></tr>
</table>
<h3>Database<c:if test="${decision == 'join'}"> of the REGIO</c:if></h3>
<table>
<tr><td>Database name</td><td><input type="text" name="dbname" value="<c:out value='${bif.dbname}'/>"></td></tr>
<tr><td>Description</td><td><input type="text" name="dbdescription" value="<c:out value='${bif.dbdescription}'/>"></td></tr>
<tr><td>Server URL</td><td><input type="text" name="dburl" value="<c:out value='${bif.dburl}'/>"></td></tr>
<tr><td>Schema</td><td><input type="text" name="dbschema" value="<c:out value='${bif.dbschema}'/>"></td></tr>
<tr><td>User</td><td><input type="text" name="dbuser" value="<c:out value='${bif.dbuser}'/>"></td></tr>
<tr><td>Password</td><td><input type="password" name="dbpassword" value="<c:out value='${bif.dbpassword}'/>"></td></tr>
<c:if test="${decision != 'join'}">
<tr><td>Create the tables</td><td><input type="checkbox" name="setupdb" value="true" <c:if test="${bif.setupdb}">checked</c:if>><input type="hidden" name="_setupdb" value="on"></td></tr>
</c:if>
</table>
<button type="submit">Set up</button>
<button type="submit" formaction="<c:url value='/setup/input/${decision}/testdb'/>">Test the database connection</button>
<button type="submit" formaction="<c:url value='/setup/input/${decision}/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
