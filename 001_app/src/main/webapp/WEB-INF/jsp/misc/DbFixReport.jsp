<%@ include file="../common/top.jspf" %>
<c:forEach var="l" items="${dbfixreport.lines}"><c:out value="${l}"/><br></c:forEach>
<%@ include file="../common/bottom.jspf" %>
