<%@ include file="../common/top.jspf" %>
<ul>
<li><a href="<c:url value='/regioalert/alerthomenavi/servers'/>">Alert servers</a></li>
<li><a href="<c:url value='/regioalert/alerthomenavi/targets'/>">Alert targets</a></li>
<li><a href="<c:url value='/regioalert/alerthomenavi/tgtitems'/>">Alert target items</a></li>
</ul>
<%@ include file="../common/bottom.jspf" %>
