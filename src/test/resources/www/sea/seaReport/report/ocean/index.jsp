<html><body>
<a id="al2222ldownload2" class="easyui-linkbutton" iconCls="icon-edit" href="download.jsp?data_id=NMC20240101">下载</a>
</body></html>
