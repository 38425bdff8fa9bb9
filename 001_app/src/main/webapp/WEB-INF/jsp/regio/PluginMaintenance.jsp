<%@ include file="../common/top.jspf" %>
<ul>
<li><a href="<c:url value='/regio/pluginliststart'/>">Plug-ins</a></li>
<li><a href="<c:url value='/regio/msgconvliststart'/>">Message converters</a></li>
</ul>
<%@ include file="../common/bottom.jspf" %>
