<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Targa</xsl:variable>
	<xsl:template match="response" mode="content">
		<form action="ztl" method="get">
			<input type="hidden" name="action" value="getPlate"/>
			<p>Targa <input type="text" name="plateNumber" value="{plate/@number}"/> <input type="submit" value="Cerca"/></p>
		</form>
		<xsl:variable name="d" select="plateDetail"/>
		<table border="1">
			<tr><th>Targa</th><td><xsl:value-of select="plate/@number"/></td></tr>
			<tr><th>Tipo</th><td><xsl:value-of select="veichles/veichle[@id = $d/@veichleId]/@description"/></td></tr>
			<tr><th>Modello</th><td><xsl:value-of select="$d/@model"/></td></tr>
			<tr><th>Colore</th><td><xsl:value-of select="$d/@color"/></td></tr>
			<tr><th>Referente</th><td><xsl:value-of select="$d/@ref"/></td></tr>
		</table>
	</xsl:template>
</xsl:stylesheet>
