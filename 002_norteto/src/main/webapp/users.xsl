<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Utenti</xsl:variable>
	<xsl:template match="response" mode="content">
		<table border="1">
			<tr><th>Utente</th><th>Nome</th><th>Cognome</th><th>Codice</th><th>Gruppo</th><th>Attivo</th><th>Scadenza password</th><th></th><th>Nuova password</th></tr>
			<xsl:for-each select="users/user">
				<tr>
					<td><a href="ztl?action=getUser&amp;username={@username}"><xsl:value-of select="@username"/></a></td>
					<td><xsl:value-of select="@firstname"/></td>
					<td><xsl:value-of select="@lastname"/></td>
					<td><xsl:value-of select="@code"/></td>
					<td><xsl:value-of select="@group"/></td>
					<td><xsl:call-template name="yn"><xsl:with-param name="v" select="@activeFlag"/></xsl:call-template></td>
					<td><xsl:value-of select="@passwordExpireString"/></td>
					<td>
						<form action="ztl" method="post" onsubmit="return confirm('Eliminare l\'utente?')">
							<input type="hidden" name="action" value="removeUser"/>
							<input type="hidden" name="username" value="{@username}"/>
							<input type="submit" value="Elimina"/>
						</form>
					</td>
					<td>
						<form action="ztl" method="post" onsubmit="return hashFields(this, ['password'])">
							<input type="hidden" name="action" value="resetUserPassword"/>
							<input type="hidden" name="username" value="{@username}"/>
							<input type="password" name="password"/> <input type="submit" value="Reimposta"/>
						</form>
					</td>
				</tr>
			</xsl:for-each>
		</table>
		<h2>Nuovo utente</h2>
		<form action="ztl" method="post" onsubmit="return hashFields(this, ['password'])">
			<input type="hidden" name="action" value="addUser"/>
			<p>Utente <input type="text" name="username"/></p>
			<p>Password <input type="password" name="password"/></p>
			<xsl:call-template name="user-fields"/>
			<p><input type="submit" value="Aggiungi"/></p>
		</form>
	</xsl:template>

	<!-- fields shared by the new-user and the user forms -->
	<xsl:template name="user-fields">
		<xsl:param name="u" select="/.."/>
		<p>Nome <input type="text" name="firstname" value="{$u/@firstname}"/></p>
		<p>Cognome <input type="text" name="lastname" value="{$u/@lastname}"/></p>
		<p>Codice <input type="text" name="code" value="{$u/@code}"/></p>
		<p>Attivo <select name="active">
			<option value="Y">Si</option>
			<option value="N"><xsl:if test="$u/@activeFlag = 'N'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>No</option>
		</select></p>
		<p>Gruppo <select name="group">
			<xsl:for-each select="/response/groups/group">
				<option value="{@name}"><xsl:if test="@name = $u/@group"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="@name"/></option>
			</xsl:for-each>
		</select></p>
	</xsl:template>
</xsl:stylesheet>
