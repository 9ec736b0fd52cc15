<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Importa permessi</xsl:variable>
	<xsl:template match="response" mode="content">
		<p>File CSV separato da ";" con le colonne targa;categoria;referente;da;a;tipo;modello;colore
			(date come aaaa-mm-gg hh.mm). I permessi non temporanei presenti vengono sostituiti.</p>
		<form action="ztl?action=importPermissions" method="post" enctype="multipart/form-data">
			<p><input type="file" name="fld_fileUp"/> <input type="submit" value="Importa"/></p>
		</form>
	</xsl:template>
</xsl:stylesheet>
