<%@ include file="../common/top.jspf" %>
<p>This system is not set up yet. Choose how to set it up:</p>
<ul>
<li><a href="<c:url value='/setup/form/bunch'/>">New BUNCH system (all parts in one system, with a new or existing database)</a></li>
<li><a href="<c:url value='/setup/form/regio'/>">New REGIO system (configuration and monitoring of several systems)</a></li>
<li><a href="<c:url value='/setup/form/join'/>">Join an existing REGIO (a system that the REGIO already knows)</a></li>
</ul>
<%@ include file="../common/bottom.jspf" %>
