<%@ include file="../common/top.jspf" %>
<p>Process: <c:out value="${diagproc.processid}"/>, status: <c:out value="${diagproc.status}"/></p>
<table class="list">
<tr><th>Class</th><th>Element</th><th>Value</th><th>Status</th></tr>
<c:forEach var="x" items="${diagproc.lines}">
<tr><td><c:out value="${x.jclass}"/></td><td><c:out value="${x.element}"/></td><td><c:out value="${x.value}"/></td><td><c:out value="${x.status}"/></td></tr>
</c:forEach>
</table>
<h3>Log</h3>
<c:forEach var="l" items="${diagproc.logs}"><c:out value="${l}"/><br></c:forEach>
<%@ include file="../common/bottom.jspf" %>
