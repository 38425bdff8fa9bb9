<%@ include file="../common/top.jspf" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<p>Objects marked (!) exist already: they are saved only with "Save, overwrite existing".</p>
<form method="post" action="<c:url value='/reporter/mduploadselectform/newonly'/>">
<c:forTokens var="kl" delims="," items="attrtemplates:Attribute templates,pottypes:Pot types,ptsts:Pot type - store type links,balltypes:Ball types,btpts:Ball type - pot type links,rules:Rules,businessparams:Business parameters,plugins:Plug-ins">
<c:set var="k" value="${fn:substringBefore(kl, ':')}"/>
<c:if test="${not empty usform[k]}">
<h3><c:out value="${fn:substringAfter(kl, ':')}"/></h3>
<c:forEach var="s" items="${usform[k]}" varStatus="i">
<div><label><input type="checkbox" name="${k}[${i.index}].selected" value="true" <c:if test="${s.selected}">checked</c:if>> <c:out value="${s.text}"/></label></div>
</c:forEach>
</c:if>
</c:forTokens>
<p>
<button type="submit" formaction="<c:url value='/reporter/mduploadselectform/selall'/>">Select all</button>
<button type="submit" formaction="<c:url value='/reporter/mduploadselectform/desall'/>">Deselect all</button>
</p>
<button type="submit">Save new objects only</button>
<button type="submit" formaction="<c:url value='/reporter/mduploadselectform/overwrite'/>">Save, overwrite existing</button>
<button type="submit" formaction="<c:url value='/reporter/mduploadselectform/cancel'/>">Cancel</button>
</form>
<%@ include file="../common/bottom.jspf" %>
