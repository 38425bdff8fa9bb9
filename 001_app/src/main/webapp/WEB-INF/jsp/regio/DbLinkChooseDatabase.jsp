<%@ include file="../common/top.jspf" %>
<p><c:out value="${systype}"/> <c:out value="${systemid}"/></p>
<form method="post" action="<c:url value='/config/dblink/adddb/${systype}/${systemid}'/>">
<select name="input"><c:forEach var="d" items="${dblist}"><option value="<c:out value='${d.key}'/>"><c:out value="${d.value}"/></option></c:forEach></select>
<button type="submit">Add</button>
<button type="submit" formaction="<c:url value='/config/dblink/adddb/${systype}/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
