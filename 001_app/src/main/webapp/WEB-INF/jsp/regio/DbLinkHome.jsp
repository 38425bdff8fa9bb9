<%@ include file="../common/top.jspf" %>
<ul>
<li><a href="<c:url value='/config/dblink/dblist'/>">Databases with their catchers and store types</a></li>
</ul>
<%@ include file="../common/bottom.jspf" %>
