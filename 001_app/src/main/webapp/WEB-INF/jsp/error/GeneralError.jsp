<%@ include file="../common/top.jspf" %>
<p class="error">An error occurred. The request could not be processed.</p>
<p><a href="<c:url value='/'/>">Start page</a></p>
<%@ include file="../common/bottom.jspf" %>
