<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Benvenuto</xsl:variable>
	<xsl:template match="response" mode="content">
		<p><xsl:value-of select="$me/@firstname"/><xsl:text> </xsl:text><xsl:value-of select="$me/@lastname"/>,
			la password scade il <xsl:value-of select="$me/@passwordExpireString"/>.</p>
	</xsl:template>
</xsl:stylesheet>
