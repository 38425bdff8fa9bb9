<%@ include file="../common/top.jspf" %>
<%-- New (decision new) or edit (decision edit) of a system or store type (type STORETYPE: id and description). --%>
<form method="post" action="<c:url value='/config/system/addedit/ok'/>">
<input type="hidden" name="decision" value="<c:out value='${decision}'/>">
<table>
<c:choose>
<c:when test="${decision == 'edit'}">
<tr><td>Type</td><td><c:out value="${sysedit.systype}"/><input type="hidden" name="systype" value="<c:out value='${sysedit.systype}'/>"></td></tr>
<tr><td>Id</td><td><c:out value="${sysedit.sysid}"/><input type="hidden" name="sysid" value="<c:out value='${sysedit.sysid}'/>"></td></tr>
</c:when>
<c:otherwise>
<tr><td>Type</td><td><select name="systype"><option value=""></option>
<c:forEach var="t" items="${systypes}"><option value="<c:out value='${t.key}'/>" <c:if test="${t.key == sysedit.systype}">selected</c:if>><c:out value="${t.value}"/></option></c:forEach>
</select></td></tr>
<tr><td>Id</td><td><input type="text" name="sysid" value="<c:out value='${sysedit.sysid}'/>"></td></tr>
</c:otherwise>
</c:choose>
<c:if test="${sysedit.systype != 'STORETYPE'}">
<tr><td>System name</td><td><input type="text" name="sysname" value="<c:out value='${sysedit.sysname}'/>"></td></tr>
</c:if>
<tr><td>Description</td><td><input type="text" name="description" value="<c:out value='${sysedit.description}'/>"></td></tr>
<c:if test="${sysedit.systype != 'STORETYPE'}">
<tr><td>Store type (STORE only)</td><td><input type="text" name="storetype" list="storetypes" value="<c:out value='${sysedit.storetype}'/>">
<datalist id="storetypes"><c:forEach var="t" items="${storetypes}"><option value="<c:out value='${t.key}'/>"><c:out value="${t.value}"/></option></c:forEach></datalist></td></tr>
</c:if>
<tr><td>Database (CATCHER, STORE, STORETYPE)</td><td><input type="text" name="dbid" list="activedbs" value="<c:out value='${sysedit.dbid}'/>">
<datalist id="activedbs"><c:forEach var="d" items="${activedbs}"><option value="<c:out value='${d.key}'/>"><c:out value="${d.value}"/></option></c:forEach></datalist></td></tr>
</table>
<button type="submit">OK</button>
<button type="submit" formaction="<c:url value='/config/system/addedit/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
