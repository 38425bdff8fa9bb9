<%@ include file="../common/top.jspf" %>
<ul>
<c:forEach var="l" items="${links}"><li><a href="<c:url value='${l.key}'/>"><c:out value="${l.value}"/></a></li></c:forEach>
</ul>
<%@ include file="../common/bottom.jspf" %>
