<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Permessi</xsl:variable>
	<xsl:variable name="p" select="/response/parameters"/>
	<xsl:variable name="filter" select="concat('plateNumber=', $p/plateNumber, '&amp;category=', $p/category, '&amp;ref=', $p/ref, '&amp;grantedBy=', $p/grantedBy)"/>
	<xsl:template match="response" mode="content">
		<form action="ztl" method="get">
			<input type="hidden" name="action" value="agentGetPermissions"/>
			<p>Targa <input type="text" name="plateNumber" value="{$p/plateNumber}"/>
				Categoria <select name="category"><option value=""></option>
					<xsl:for-each select="categories/category"><option value="{@name}"><xsl:if test="@name = $p/category"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="@name"/></option></xsl:for-each>
				</select>
				Referente <input type="text" name="ref" value="{$p/ref}"/>
				Rilasciato da <input type="text" name="grantedBy" value="{$p/grantedBy}"/>
				<input type="submit" value="Cerca"/></p>
		</form>
		<p><a href="ztl?action=getNewPermission">Nuovo permesso</a> | <a href="export?action=agentGetPermissions&amp;{$filter}">Esporta CSV</a>
			<xsl:if test="capabilities/hotels"> | licenza con albergatori</xsl:if></p>
		<xsl:for-each select="plates">
			<xsl:call-template name="pages">
				<xsl:with-param name="base" select="concat('ztl?action=agentGetPermissions&amp;', $filter)"/>
				<xsl:with-param name="page" select="@page"/>
				<xsl:with-param name="pages" select="@pages"/>
			</xsl:call-template>
		</xsl:for-each>
		<table border="1">
			<tr><th>Targa</th><th>Categoria</th><th>Dal</th><th>Al</th><th>Rilasciato da</th><th>Tipo</th><th>Modello</th><th>Colore</th><th>Referente</th><th></th></tr>
			<xsl:for-each select="plates/plate/permission">
				<tr>
					<td><a href="ztl?action=getPlate&amp;plateNumber={../@number}"><xsl:value-of select="../@number"/></a></td>
					<td><a href="ztl?action=getPermission&amp;permId={@permId}"><xsl:value-of select="category/@name"/></a></td>
					<td><xsl:value-of select="@dateStringFrom"/></td>
					<td><xsl:value-of select="@dateStringTo"/></td>
					<td><xsl:value-of select="@grantedBy"/></td>
					<td><xsl:value-of select="../plateDetail/@veichleId"/></td>
					<td><xsl:value-of select="../plateDetail/@model"/></td>
					<td><xsl:value-of select="../plateDetail/@color"/></td>
					<td><xsl:value-of select="../plateDetail/@ref"/></td>
					<td>
						<form action="ztl" method="post" onsubmit="return confirm('Eliminare il permesso?')">
							<input type="hidden" name="action" value="removePermission"/>
							<input type="hidden" name="permId" value="{@permId}"/>
							<input type="hidden" name="plateNumber" value="{$p/plateNumber}"/>
							<input type="hidden" name="category" value="{$p/category}"/>
							<input type="hidden" name="ref" value="{$p/ref}"/>
							<input type="hidden" name="grantedBy" value="{$p/grantedBy}"/>
							<input type="submit" value="Elimina"/>
						</form>
					</td>
				</tr>
			</xsl:for-each>
		</table>
	</xsl:template>
</xsl:stylesheet>
