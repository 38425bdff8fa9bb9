<%@ include file="../common/top.jspf" %>
<p class="error">This page does not exist on this system.</p>
<p><a href="<c:url value='/'/>">Start page</a></p>
<%@ include file="../common/bottom.jspf" %>
