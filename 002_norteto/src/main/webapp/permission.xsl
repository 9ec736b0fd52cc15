<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="category.xsl"/>
	<xsl:variable name="title">Permesso</xsl:variable>
	<xsl:template match="response" mode="content">
		<!-- a permission shown (getPermission: a plate holding it) or just added or updated -->
		<xsl:variable name="perm" select="(plate/permission | permission)[1]"/>
		<xsl:variable name="detail" select="plate/plateDetail"/>
		<xsl:if test="$perm">
			<table border="1">
				<tr><th>Targa</th><td><xsl:value-of select="plate/@number"/></td></tr>
				<tr><th>Categoria</th><td><xsl:value-of select="/response/categories/category[@id = $perm/@categoryId]/@name"/> (<xsl:value-of select="$perm/@categoryId"/>)</td></tr>
				<tr><th>Dal</th><td><xsl:value-of select="$perm/@dateStringFrom"/></td></tr>
				<tr><th>Al</th><td><xsl:value-of select="$perm/@dateStringTo"/></td></tr>
				<tr><th>Rilasciato da</th><td><xsl:value-of select="$perm/@grantedBy"/></td></tr>
				<tr><th>Veicolo</th><td><xsl:value-of select="$detail/@veichleId"/><xsl:text> </xsl:text><xsl:value-of select="$detail/@model"/><xsl:text> </xsl:text><xsl:value-of select="$detail/@color"/></td></tr>
				<tr><th>Referente</th><td><xsl:value-of select="$detail/@ref"/></td></tr>
			</table>
		</xsl:if>
		<p>Date in millisecondi (dateTo 0: senza fine). categoryName sceglie la categoria per nome; vuoto con un elemento gates crea una categoria TEMP su quei varchi.</p>
		<form action="ztl" method="post">
			<xsl:choose>
				<xsl:when test="$perm">
					<input type="hidden" name="action" value="updatePermission"/>
					<input type="hidden" name="permId" value="{$perm/@permId}"/>
					<textarea name="data" rows="6" cols="120">&lt;data&gt;&lt;permission categoryName="" categoryId="<xsl:value-of select="$perm/@categoryId"/>" plateId="<xsl:value-of select="$perm/@plateId"/>" dateFrom="<xsl:value-of select="$perm/@dateFrom"/>" dateTo="<xsl:value-of select="$perm/@dateTo"/>" grantedBy="<xsl:value-of select="$perm/@grantedBy"/>"/&gt;<xsl:if test="$detail">&lt;plateDetail plateId="<xsl:value-of select="$perm/@plateId"/>" veichleId="<xsl:value-of select="$detail/@veichleId"/>" model="<xsl:value-of select="$detail/@model"/>" color="<xsl:value-of select="$detail/@color"/>" ref="<xsl:value-of select="$detail/@ref"/>"/&gt;</xsl:if>&lt;/data&gt;</textarea>
				</xsl:when>
				<xsl:otherwise>
					<input type="hidden" name="action" value="addPermission"/>
					<textarea name="data" rows="6" cols="120">&lt;data&gt;&lt;plateNumber&gt;&lt;/plateNumber&gt;&lt;permission categoryName="" categoryId="-1" plateId="-1" dateFrom="0" dateTo="0" grantedBy="<xsl:value-of select="$me/@username"/>"/&gt;&lt;plateDetail plateId="-1" veichleId="X" model="" color="" ref=""/&gt;&lt;/data&gt;</textarea>
				</xsl:otherwise>
			</xsl:choose>
			<p><input type="submit" value="Salva"/></p>
		</form>
		<p>Categorie: <xsl:for-each select="categories/category"><xsl:value-of select="@name"/>; </xsl:for-each></p>
		<p>Tipi di veicolo: <xsl:for-each select="veichles/veichle"><xsl:value-of select="@id"/> = <xsl:value-of select="@description"/>; </xsl:for-each></p>
		<xsl:call-template name="gates"/>
		<p><a href="ztl?action=agentGetPermissions&amp;plateNumber=&amp;category=&amp;ref=&amp;grantedBy=">Permessi</a></p>
	</xsl:template>
</xsl:stylesheet>
