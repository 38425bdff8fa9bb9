<%@ include file="../common/top.jspf" %>
<p>The configuration tables of the target database are brought in line with those of the source database.</p>
<form method="post" action="<c:url value='/diagnostics/dbprocessform/ok'/>">
<table>
<tr><td>Source database</td><td><select name="source"><option value=""></option><c:forEach var="d" items="${dblist}"><option value="<c:out value='${d.key}'/>"<c:if test="${d.key == dbfixinform.source}"> selected</c:if>><c:out value="${d.value}"/></option></c:forEach></select></td></tr>
<tr><td>Target database</td><td><select name="target"><option value=""></option><c:forEach var="d" items="${dblist}"><option value="<c:out value='${d.key}'/>"<c:if test="${d.key == dbfixinform.target}"> selected</c:if>><c:out value="${d.value}"/></option></c:forEach></select></td></tr>
</table>
<button type="submit">Repair</button>
<button type="submit" formaction="<c:url value='/diagnostics/dbprocessform/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
