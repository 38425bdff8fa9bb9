<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/config/dblink/addsys/STORE/${dbid}'/>">
<select name="input"><c:forEach var="s" items="${storetypelist}"><option value="<c:out value='${s.key}'/>"><c:out value="${s.value}"/></option></c:forEach></select>
<button type="submit">Add</button>
<button type="submit" formaction="<c:url value='/config/dblink/addsys/STORE/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
