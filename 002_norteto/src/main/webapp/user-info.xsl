<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Profilo</xsl:variable>
	<xsl:template match="response" mode="content">
		<xsl:variable name="u" select="user[last()]"/>
		<table border="1">
			<tr><th>Utente</th><td><xsl:value-of select="$u/@username"/></td></tr>
			<tr><th>Nome</th><td><xsl:value-of select="$u/@firstname"/></td></tr>
			<tr><th>Cognome</th><td><xsl:value-of select="$u/@lastname"/></td></tr>
			<tr><th>Codice</th><td><xsl:value-of select="$u/@code"/></td></tr>
			<tr><th>Gruppo</th><td><xsl:value-of select="$u/@group"/></td></tr>
			<tr><th>Scadenza password</th><td><xsl:value-of select="$u/@passwordExpireString"/></td></tr>
		</table>
		<h2>Cambio password</h2>
		<form action="ztl" method="post" onsubmit="return hashFields(this, ['old', 'new'])">
			<input type="hidden" name="action" value="updateUserPassword"/>
			<input type="hidden" name="username" value="{$u/@username}"/>
			<p>Vecchia password <input type="password" name="old"/></p>
			<p>Nuova password <input type="password" name="new"/></p>
			<p><input type="submit" value="Cambia password"/></p>
		</form>
	</xsl:template>
</xsl:stylesheet>
