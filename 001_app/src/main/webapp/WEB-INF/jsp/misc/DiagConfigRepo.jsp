<%@ include file="../common/top.jspf" %>
<p>Status: <c:out value="${diagcr.status}"/></p>
<table class="list">
<tr><th>Buffer</th><th>Status</th></tr>
<c:forEach var="b" items="${diagcr.lines}">
<tr><td><c:out value="${b.buffer}"/></td><td><c:out value="${b.status}"/></td></tr>
</c:forEach>
</table>
<p>Reload messages: <c:forEach var="m" items="${diagcr.messages}"><c:out value="${m}"/> </c:forEach></p>
<%@ include file="../common/bottom.jspf" %>
