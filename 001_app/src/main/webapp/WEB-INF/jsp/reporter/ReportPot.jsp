<%@ include file="../common/top.jspf" %>
<form method="post" action="<c:url value='/reporter/reportpotselform/ok'/>">
<table>
<tr><td>Store type</td><td><select name="storetype"><option value="">(all)</option>
<c:forEach var="s" items="${storetypes}"><option value="<c:out value='${s}'/>" <c:if test="${s eq potselform.storetype}">selected</c:if>><c:out value="${s}"/></option></c:forEach></select></td></tr>
<tr><td>Pot type</td><td><input type="text" name="pottype" value="<c:out value='${potselform.pottype}'/>"></td></tr>
<tr><td>Any match key / value</td><td><input type="text" name="matchkeyany" value="<c:out value='${potselform.matchkeyany}'/>">
<input type="text" name="matchvalany" value="<c:out value='${potselform.matchvalany}'/>"></td></tr>
<c:forEach var="i" begin="0" end="4"><c:set var="mk" value="matchkey${i}"/><c:set var="mv" value="matchval${i}"/>
<tr><td>Match key / value ${i}</td><td><input type="text" name="${mk}" value="<c:out value='${potselform[mk]}'/>">
<input type="text" name="${mv}" value="<c:out value='${potselform[mv]}'/>"></td></tr></c:forEach>
<tr><td>Any property</td><td><input type="text" name="propany" value="<c:out value='${potselform.propany}'/>"></td></tr>
<tr><td>Properties 0-9</td><td><c:forEach var="i" begin="0" end="9"><c:set var="pk" value="prop${i}"/><input type="text" size="6" name="${pk}" value="<c:out value='${potselform[pk]}'/>"></c:forEach></td></tr>
<tr><td>Created from / to</td><td><input type="text" name="createdfrom" value="<c:out value='${potselform.createdfrom}'/>">
<input type="text" name="createdto" value="<c:out value='${potselform.createdto}'/>"> (yyyy-MM-dd [HH:mm:ss], UTC)</td></tr>
<tr><td>Modified from / to</td><td><input type="text" name="modifiedfrom" value="<c:out value='${potselform.modifiedfrom}'/>">
<input type="text" name="modifiedto" value="<c:out value='${potselform.modifiedto}'/>"></td></tr>
<tr><td>Status</td><td><label><input type="checkbox" name="statusactive" value="true" <c:if test="${potselform.statusactive}">checked</c:if>>Active</label>
<label><input type="checkbox" name="statuspaused" value="true" <c:if test="${potselform.statuspaused}">checked</c:if>>Paused</label>
<label><input type="checkbox" name="statusinactive" value="true" <c:if test="${potselform.statusinactive}">checked</c:if>>Inactive</label>
<label><input type="checkbox" name="statusdeleted" value="true" <c:if test="${potselform.statusdeleted}">checked</c:if>>Deleted</label></td></tr>
</table>
<button type="submit">Select</button>
</form>
<c:if test="${potlist ne null}">
<p>Pots found: ${potlist.size()}</p>
<table class="list">
<tr><c:forEach var="i" begin="0" end="${potheader.maxcol - 1}"><c:set var="h" value="h${i lt 10 ? '0' : ''}${i}"/><th><c:out value="${potheader[h]}"/></th></c:forEach></tr>
<c:forEach var="r" items="${potlist}">
<tr><c:forEach var="i" begin="0" end="${potheader.maxcol - 1}"><c:set var="k" value="c${i lt 10 ? '0' : ''}${i}"/><td><c:out value="${r[k]}"/></td></c:forEach></tr>
</c:forEach>
</table>
</c:if>
<%@ include file="../common/bottom.jspf" %>
