<%@ include file="../common/top.jspf" %>
<p>The system <c:out value="${ident.sysId}"/> is set up.</p>
<p><a href="<c:url value='/login'/>">Log in</a></p>
<%@ include file="../common/bottom.jspf" %>
