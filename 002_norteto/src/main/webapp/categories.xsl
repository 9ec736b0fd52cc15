<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="common.xsl"/>
	<xsl:variable name="title">Categorie</xsl:variable>
	<xsl:template match="response" mode="content">
		<form action="ztl" method="get">
			<input type="hidden" name="action" value="getCategoryList"/>
			<p>Nome <input type="text" name="categoryName"/> <input type="submit" value="Cerca"/></p>
		</form>
		<p><a href="ztl?action=getNewCategory">Nuova categoria</a></p>
		<table border="1">
			<tr><th>Nome</th><th>Varchi</th><th></th></tr>
			<xsl:for-each select="categories/category">
				<tr>
					<td><a href="ztl?action=getCategory&amp;id={@id}"><xsl:value-of select="@name"/></a></td>
					<td><xsl:for-each select="gates/gate"><xsl:value-of select="@machineDescription"/> / <xsl:value-of select="@cameraDescription"/><br/></xsl:for-each></td>
					<td>
						<form action="ztl" method="post" onsubmit="return confirm('Eliminare la categoria?')">
							<input type="hidden" name="action" value="removeCategory"/>
							<input type="hidden" name="id" value="{@id}"/>
							<input type="submit" value="Elimina"/>
						</form>
					</td>
				</tr>
			</xsl:for-each>
		</table>
	</xsl:template>
</xsl:stylesheet>
