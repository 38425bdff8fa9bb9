<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/config/dblink/addsys/CATCHER/${dbid}'/>">
<select name="input"><c:forEach var="c" items="${catcherlist}"><option value="<c:out value='${c.key}'/>"><c:out value="${c.value}"/></option></c:forEach></select>
<button type="submit">Add</button>
<button type="submit" formaction="<c:url value='/config/dblink/addsys/CATCHER/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
