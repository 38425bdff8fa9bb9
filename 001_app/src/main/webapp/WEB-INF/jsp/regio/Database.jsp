<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/config/configreceivedatabase/save'/>">
<input type="hidden" name="newdb" value="${dbf.newdb}">
<input type="hidden" name="dbdriver" value="<c:out value='${dbf.dbdriver}'/>">
<input type="hidden" name="dbprefix" value="<c:out value='${dbf.dbprefix}'/>">
<input type="hidden" name="dbusage" value="<c:out value='${dbf.dbusage}'/>">
<input type="hidden" name="dbstatus" value="<c:out value='${dbf.dbstatus}'/>">
<table>
<tr><td>Database name</td><td><c:choose><c:when test="${dbf.newdb}"><input type="text" name="dbname" value="<c:out value='${dbf.dbname}'/>"></c:when>
<c:otherwise><input type="hidden" name="dbname" value="<c:out value='${dbf.dbname}'/>"><c:out value="${dbf.dbname}"/> (<c:out value="${dbf.dbusage}"/>, <c:out value="${dbf.dbstatus}"/>)</c:otherwise></c:choose></td></tr>
<tr><td>Type</td><td><select name="dbtype"><c:forEach var="t" items="${dbtypes}"><option value="<c:out value='${t.key}'/>" <c:if test="${t.key == dbf.dbtype}">selected</c:if>><c:out value="${t.value}"/></option></c:forEach></select></td></tr>
<tr><td>Description</td><td><input type="text" name="description" value="<c:out value='${dbf.description}'/>"></td></tr>
<tr><td>Server URL</td><td><input type="text" name="url" value="<c:out value='${dbf.url}'/>"> (e.g. jdbc:mariadb://localhost:3306/)</td></tr>
<tr><td>Schema</td><td><input type="text" name="schema" value="<c:out value='${dbf.schema}'/>"></td></tr>
<tr><td>User</td><td><input type="text" name="user" value="<c:out value='${dbf.user}'/>"></td></tr>
<tr><td>Password</td><td><input type="password" name="password" value="<c:out value='${dbf.password}'/>"></td></tr>
</table>
<button type="submit">Save</button>
<button type="submit" formaction="<c:url value='/config/configreceivedatabase/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
