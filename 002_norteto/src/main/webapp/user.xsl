<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="users.xsl"/>
	<xsl:variable name="title">Utente</xsl:variable>
	<xsl:template match="response" mode="content">
		<xsl:variable name="u" select="user[last()]"/>
		<form action="ztl" method="post">
			<input type="hidden" name="action" value="updateUser"/>
			<input type="hidden" name="username" value="{$u/@username}"/>
			<p>Utente <b><xsl:value-of select="$u/@username"/></b></p>
			<xsl:call-template name="user-fields"><xsl:with-param name="u" select="$u"/></xsl:call-template>
			<p><input type="submit" value="Aggiorna"/></p>
		</form>
		<p><a href="ztl?action=getUserList">Utenti</a></p>
	</xsl:template>
</xsl:stylesheet>
