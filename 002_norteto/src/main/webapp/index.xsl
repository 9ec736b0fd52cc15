<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">ZTL Manager - accesso</xsl:variable>
	<xsl:template match="response" mode="content">
		<form action="login" method="post">
			<input type="hidden" name=".action" value="login"/>
			<p>Utente <input type="text" name="user"/></p>
			<p>Password <input type="password" name="passwd"/></p>
			<p><input type="submit" value="Accedi"/></p>
		</form>
	</xsl:template>
</xsl:stylesheet>
