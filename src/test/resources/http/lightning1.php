<html><body>
<table id="tbFirst" border=1>
<tr><th>时间</th><th>经度</th><th>纬度</th><th>强度</th><th>陡度</th><th>误差</th><th>地区</th></tr>
<tr><td>2024-01-02 10:00:00</td><td>117.10</td><td>39.10</td><td>-25.3</td><td>3.1</td><td>0.5</td><td>滨海新区</td></tr>
<tr><td>2024-01-02 10:05:00</td><td>117.20</td><td>39.20</td><td>18.6</td><td>2.4</td><td>0.6</td><td>西青区</td></tr>
<tr><td colspan=7>首页 <a href="lightning1.php?page=2">下一页</a></td></tr>
</table>
<p align=center><a href=lightning1.php?page=1>首页</a> &nbsp;第1页/共2页&nbsp; <a href=lightning1.php?page=2>下一页</a></p>
</body></html>
