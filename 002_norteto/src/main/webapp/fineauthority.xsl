<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Multe</xsl:variable>
	<xsl:template match="response" mode="content">
		<xsl:for-each select="info">
			<p>Eventi validati: <b><xsl:value-of select="@validated"/></b>; da multare: <b><xsl:value-of select="@toFine"/></b></p>
		</xsl:for-each>
		<xsl:for-each select="properties/filename">
			<p><a href="fine?filename={.}">Scarica <xsl:value-of select="."/></a></p>
		</xsl:for-each>
		<h2>Emissione delle multe</h2>
		<form action="ztl" method="post" onsubmit="this.tstamp.value = new Date().getTime(); return true">
			<input type="hidden" name="action" value="fine"/>
			<input type="hidden" name="tstamp"/>
			<p>Filtro (facoltativo)<br/><textarea name="data" rows="4" cols="80" disabled="disabled">&lt;parameters&gt;&lt;veichleId&gt;&lt;/veichleId&gt;&lt;model&gt;&lt;/model&gt;&lt;color&gt;&lt;/color&gt;&lt;/parameters&gt;</textarea>
				<input type="checkbox" onclick="this.form.data.disabled = !this.checked"/> usa il filtro</p>
			<p><input type="submit" value="Emetti"/></p>
		</form>
	</xsl:template>
</xsl:stylesheet>
