<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/regio/msgconveditinput/ok'/>">
<table>
<tr><td>Catcher</td><td><select name="sysid">
<c:forEach var="s" items="${catchers}"><option value="<c:out value='${s.key}'/>" <c:if test="${s.key == mcef.sysid}">selected</c:if>><c:out value="${s.value}"/></option></c:forEach>
</select></td></tr>
<tr><td>Conversion plug-in</td><td><select name="pluginid">
<c:forEach var="p" items="${mcplugins}"><option value="<c:out value='${p.key}'/>" <c:if test="${p.key == mcef.pluginid}">selected</c:if>><c:out value="${p.value}"/></option></c:forEach>
</select></td></tr>
</table>
<button type="submit">Save</button>
<button type="submit" formaction="<c:url value='/regio/msgconveditinput/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
