<%@ include file="../common/top.jspf" %>
<p>Status: <c:out value="${diagbp.status}"/></p>
<table class="list">
<tr><th>Process</th><th>Status</th><th>Log</th></tr>
<c:forEach var="b" items="${diagbp.bps}">
<tr><td><c:out value="${b.name}"/></td><td><c:out value="${b.status}"/></td><td><c:forEach var="l" items="${b.logs}"><c:out value="${l}"/><br></c:forEach></td></tr>
</c:forEach>
</table>
<p>Reload messages: <c:forEach var="m" items="${diagbp.messages}"><c:out value="${m}"/> </c:forEach></p>
<%@ include file="../common/bottom.jspf" %>
