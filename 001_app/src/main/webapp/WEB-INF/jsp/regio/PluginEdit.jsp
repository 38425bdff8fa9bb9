<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/regio/plugineditinput/ok'/>">
<table>
<tr><td>Plug-in id</td><td><input type="text" name="pluginid" value="<c:out value='${plef.pluginid}'/>" <c:if test="${action == 'edit'}">readonly</c:if>></td></tr>
<tr><td>Class (fully qualified)</td><td><input type="text" name="fqcn" value="<c:out value='${plef.fqcn}'/>"></td></tr>
<tr><td>Jar file name</td><td><input type="text" name="jar" value="<c:out value='${plef.jar}'/>"></td></tr>
<tr><td>Usage</td><td><select name="pluginusage">
<c:forEach var="u" items="${plusage}"><option value="<c:out value='${u.key}'/>" <c:if test="${u.key == plef.pluginusage}">selected</c:if>><c:out value="${u.value}"/></option></c:forEach>
</select></td></tr>
</table>
<button type="submit">Save</button>
<button type="submit" formaction="<c:url value='/regio/plugineditinput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
