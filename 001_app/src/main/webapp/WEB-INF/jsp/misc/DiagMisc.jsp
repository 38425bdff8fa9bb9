<%@ include file="../common/top.jspf" %>
<p>Status: <c:out value="${diagmx.status}"/></p>
<table class="list">
<tr><th>Class</th><th>Element</th><th>Value</th><th>Status</th></tr>
<c:forEach var="x" items="${diagmx.lines}">
<tr><td><c:out value="${x.jclass}"/></td><td><c:out value="${x.element}"/></td><td><c:out value="${x.value}"/></td><td><c:out value="${x.status}"/></td></tr>
</c:forEach>
</table>
<h3>Log</h3>
<c:forEach var="l" items="${diagmx.logs}"><c:out value="${l}"/><br></c:forEach>
<p>Reload messages: <c:forEach var="m" items="${diagmx.messages}"><c:out value="${m}"/> </c:forEach></p>
<%@ include file="../common/bottom.jspf" %>
