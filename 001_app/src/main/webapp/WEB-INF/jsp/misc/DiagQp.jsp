<%@ include file="../common/top.jspf" %>
<p>Process type: <c:out value="${diagqp.proctype}"/>, status: <c:out value="${diagqp.status}"/></p>
<table class="list">
<tr><th>Process</th><th>Status</th></tr>
<c:forEach var="p" items="${diagqp.procs}">
<tr><td><a href="<c:url value='/diagnostics/procdetail/${p.processid}'/>"><c:out value="${p.processid}"/></a></td><td><c:out value="${p.status}"/></td></tr>
</c:forEach>
</table>
<h3>Log</h3>
<c:forEach var="l" items="${diagqp.logs}"><c:out value="${l}"/><br></c:forEach>
<p>Reload messages: <c:forEach var="m" items="${diagqp.messages}"><c:out value="${m}"/> </c:forEach></p>
<%@ include file="../common/bottom.jspf" %>
